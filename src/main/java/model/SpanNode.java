package model;

public class SpanNode {
}
