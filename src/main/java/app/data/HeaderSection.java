package app.data;

public class HeaderSection extends DetailSection {
}
