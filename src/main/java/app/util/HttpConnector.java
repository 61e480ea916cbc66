package app.util;

public class HttpConnector implements com.syroria.util.HttpConnectionImpl {
}
