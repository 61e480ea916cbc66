package model;

public class ItemContainer implements Cloneable {
}
