package model;

public class MetaColumnSet {
}
