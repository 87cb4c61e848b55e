package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garrimex.data.localize.config.SelfServiceStyleDefaults;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.ui.adapter.faq.home.SelfServiceModuleItem;
import net.garrimex.utils.FileUtil;

import org.json.JSONObject;

/**
 * Holds the parsed self-service items and the merged component style as process-wide singleton
 * state. prepareDataSource reads the configuration file and hands its text to prepareFromContent.
 * prepareFromContent parses the items with SelfServiceTemplateParser and merges the root's
 * "selfService" object over the default style. The getters fall back to empty lists and default
 * styles whenever the state is missing.
 */
public enum SelfServiceListHelper {
    INSTANCE;

    private List<SelfServiceModuleItem> items = Collections.emptyList();
    private JSONObject mergedStyle = SelfServiceStyleDefaults.defaultSelfServiceStyle();

    public void prepareDataSource() {
        String fileName = LocalizeUtil.getFileLocation(25);
        prepareFromContent(FileUtil.getContentFromFile(fileName));
    }

    /**
     * Items are parsed from the raw text whether or not it is a JSON object. A style override is
     * applied only when the text parses as an object that contains "selfService".
     */
    public void prepareFromContent(String rawConfigFileContent) {
        if (TextUtils.isEmpty(rawConfigFileContent)) {
            items = Collections.emptyList();
            mergedStyle = SelfServiceStyleDefaults.defaultSelfServiceStyle();
            return;
        }
        JSONObject root = tryParseObject(rawConfigFileContent);
        List<SelfServiceModuleItem> parsed = SelfServiceTemplateParser.parseSelfServiceConfig(rawConfigFileContent);
        // The parsed list is copied, so the stored items do not share a list with the parser's
        // result.
        items = parsed != null ? new ArrayList<>(parsed) : Collections.emptyList();

        JSONObject override = root != null ? root.optJSONObject("selfService") : null;
        mergedStyle = SelfServiceStyleDefaults.mergeSelfService(override);
    }

    /**
     * Only text that begins with "{" after trimming is parsed. Array content or malformed JSON
     * gives null, which leads to the default style.
     */
    private static JSONObject tryParseObject(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String t = raw.trim();
        if (!t.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(t);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a read-only view, so callers cannot modify the stored items.
     */
    public List<SelfServiceModuleItem> getItems() {
        return items == null ? Collections.emptyList() : Collections.unmodifiableList(items);
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    public JSONObject getComponentStyle() {
        return mergedStyle != null ? mergedStyle : SelfServiceStyleDefaults.defaultSelfServiceStyle();
    }

    /**
     * The stored items take priority. When none are stored, the given content is parsed into the
     * result without being stored. The result is always a new, mutable list.
     */
    public List<SelfServiceModuleItem> getItemsWithFallback(String rawConfigFileContent) {
        List<SelfServiceModuleItem> result = new ArrayList<>();
        if (hasItems()) {
            result.addAll(getItems());
        }
        if (result.isEmpty() && !TextUtils.isEmpty(rawConfigFileContent)) {
            List<SelfServiceModuleItem> parsed = SelfServiceTemplateParser.parseSelfServiceConfig(rawConfigFileContent);
            if (parsed != null) {
                result.addAll(parsed);
            }
        }
        return result;
    }

    /**
     * Can parse rawConfigFileContent each time it is called when no items are stored.
     */
    public boolean hasItemsWithFallback(String rawConfigFileContent) {
        return !getItemsWithFallback(rawConfigFileContent).isEmpty();
    }

    /**
     * Restores the same state that prepareFromContent sets for empty content.
     */
    public void reset() {
        items = Collections.emptyList();
        mergedStyle = SelfServiceStyleDefaults.defaultSelfServiceStyle();
    }
}
