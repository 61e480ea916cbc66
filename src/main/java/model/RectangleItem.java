package model;

public class RectangleItem extends Item {
}
