package model;

public class Item {
}
