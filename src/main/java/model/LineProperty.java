package model;

public class LineProperty implements Cloneable {
}
