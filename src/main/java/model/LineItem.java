package model;

public class LineItem extends Item {
}
