package model;

public class ImageItem extends Item {
}
