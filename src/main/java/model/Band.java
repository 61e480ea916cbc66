package model;

public class Band {
}
