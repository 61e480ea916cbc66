package model;

public class ColumnInfo {
}
