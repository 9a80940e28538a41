package com.garsavio.communication.methods;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.ElementNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole element tree from the locator's root: each node is a struct of its properties with its
 * child nodes under "Children".
 */
public class GetFullHierachyMethod {
    final ElementLocator locator;

    public GetFullHierachyMethod(ElementLocator locator) {
        this.locator = locator;
    }

    public Object getTree() {
        return describe(locator.getRootElement());
    }

    static Map describe(ElementNode node) {
        Map result = new LinkedHashMap(node.getProperties());
        List children = new ArrayList();
        for (Iterator it = node.getChildren().iterator(); it.hasNext(); ) {
            children.add(describe((ElementNode) it.next()));
        }
        result.put("Children", children);
        return result;
    }
}
