package script;

public class ScriptParser {
}
