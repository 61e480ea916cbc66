package app.system;

public class SystemProps {
}
