package app.printing;

public abstract class BaseExporter {
}
