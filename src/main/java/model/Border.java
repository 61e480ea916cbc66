package model;

public class Border {
}
