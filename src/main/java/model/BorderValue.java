package model;

public class BorderValue {
}
