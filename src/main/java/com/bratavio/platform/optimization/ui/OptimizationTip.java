/*
 * Holds one optimization tip's text and description, joined by toString.
 */
package com.bratavio.platform.optimization.ui;

public class OptimizationTip {
    public String text;
    public String description;

    @Override
    public String toString() {
        return text + " : " + description;
    }
}
