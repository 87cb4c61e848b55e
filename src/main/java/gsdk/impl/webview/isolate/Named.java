package gsdk.impl.webview.isolate;

/**
 * A web command known by its name, the action name that callers dispatch on.
 */
public interface Named {
    String name();
}
