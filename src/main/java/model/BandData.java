package model;

public class BandData extends Item {
}
