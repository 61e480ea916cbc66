package core;

public class SqlBuilder {
}
