package app.analysis.filter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Additive tree ensemble: the score is baseline plus one leaf value from each tree.
 */
public final class TreeEnsemble {
    public final double baseline;
    public final RegressionTree[] trees;

    /**
     * Throws JSONException when baseline, trees or any tree's nodes entry is absent.
     */
    public TreeEnsemble(JSONObject json) throws JSONException {
        this.baseline = json.getDouble("baseline");
        JSONArray jsonTrees = json.getJSONArray("trees");
        this.trees = new RegressionTree[jsonTrees.length()];
        for (int treeIndex = 0; treeIndex < jsonTrees.length(); treeIndex++) {
            this.trees[treeIndex] = new RegressionTree(jsonTrees.getJSONObject(treeIndex).getJSONArray("nodes"));
        }
    }

    public final double score(double[] values) {
        double prediction = baseline;
        for (RegressionTree tree : trees) {
            int node = 0;
            // Each tree starts at node 0 and stops at the first node that is
            // a leaf. A child index outside the arrays throws.
            while (!tree.isLeaf[node]) {
                // values must be laid out in the same order as the feature indices stored in every
                // tree.
                double value = values[tree.feature[node]];
                // Non-finite feature values follow the node's stored default direction.
                boolean goLeft = Double.isNaN(value) || Double.isInfinite(value)
                        ? tree.defaultLeft[node]
                        : value <= tree.threshold[node];
                node = goLeft ? tree.left[node] : tree.right[node];
            }
            prediction += tree.value[node];
        }
        return prediction;
    }
}
