package app.data;

public interface ColumnResolver {
}
