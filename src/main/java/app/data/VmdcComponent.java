package app.data;

public class VmdcComponent extends DetailSection {
}
