package model;

public class SqlScript {
}
