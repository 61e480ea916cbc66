package model;

public class KeyComparator {
}
