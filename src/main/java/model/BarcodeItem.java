package model;

public class BarcodeItem extends Item {
}
