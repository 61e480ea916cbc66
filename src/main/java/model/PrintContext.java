package model;

public class PrintContext implements Cloneable {
}
