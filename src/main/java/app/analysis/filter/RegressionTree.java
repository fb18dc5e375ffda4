package app.analysis.filter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One regression tree, node 0 the root. A leaf node is {"leaf": true, "value": v}; a split node is
 * {"feature": i, "threshold": t, "left": l, "right": r, "default_left": b}, going left when
 * x[i] <= t and by default_left (true if absent) when x[i] is not finite.
 */
public final class RegressionTree {
    public final boolean[] isLeaf;
    public final int[] feature;
    public final double[] threshold;
    public final boolean[] defaultLeft;
    public final int[] left;
    public final int[] right;
    public final double[] value;

    public RegressionTree(JSONArray nodes) throws JSONException {
        int n = nodes.length();
        isLeaf = new boolean[n];
        feature = new int[n];
        threshold = new double[n];
        defaultLeft = new boolean[n];
        left = new int[n];
        right = new int[n];
        value = new double[n];
        for (int i = 0; i < n; i++) {
            JSONObject node = nodes.getJSONObject(i);
            isLeaf[i] = node.optBoolean("leaf", false);
            if (isLeaf[i]) {
                value[i] = node.getDouble("value");
            } else {
                feature[i] = node.getInt("feature");
                threshold[i] = node.getDouble("threshold");
                left[i] = node.getInt("left");
                right[i] = node.getInt("right");
                defaultLeft[i] = node.optBoolean("default_left", true);
            }
        }
    }
}
