package text;

public class SqlTextUtil {
}
