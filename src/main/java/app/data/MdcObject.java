package app.data;

public class MdcObject extends DataComponent {
}
