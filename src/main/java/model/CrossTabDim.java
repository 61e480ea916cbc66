package model;

public class CrossTabDim {
}
