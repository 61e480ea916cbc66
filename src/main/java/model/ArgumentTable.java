package model;

public class ArgumentTable {
}
