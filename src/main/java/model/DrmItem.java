package model;

public class DrmItem extends Item {
}
