package model;

public class PageSetup {
}
