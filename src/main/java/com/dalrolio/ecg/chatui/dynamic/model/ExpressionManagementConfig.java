package com.dalrolio.ecg.chatui.dynamic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One expression group of the downloaded expression management config (a JSON list of these).
 * type: 0 static emoji, 1 gif, 2 game resource. imageName is the key of the group's resource
 * package.
 */
public class ExpressionManagementConfig {
    private String id;
    private String name;
    private String imageName;
    private int type;
    private List<ExpressionItem> expressions;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageName() {
        return imageName;
    }

    public int getType() {
        return type;
    }

    public List<ExpressionItem> getExpressions() {
        return expressions == null ? new ArrayList<ExpressionItem>() : expressions;
    }

    /**
     * One expression: its image file in the package and the text that stands for it in messages.
     */
    public static class ExpressionItem {
        private String imageName;
        private String expressStr;

        public String getImageName() {
            return imageName;
        }

        public String getExpressStr() {
            return expressStr;
        }
    }
}
