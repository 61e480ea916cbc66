package model;

public class TextItem extends Item {
}
