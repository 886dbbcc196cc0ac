/*
 * Holds one step of landmark guidance read by Gson: the target node id, the UiArrow to show and
 * the instruction text. @Expose keeps these fields when Gson is set to exclude unannotated ones.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * From an origin node: towards which node, with which arrow and instruction.
 */
public class UiDirection {
    @Expose
    @SerializedName("to")
    private String to;
    @Expose
    @SerializedName("arrow")
    private UiArrow arrow;
    @Expose
    @SerializedName("instruction")
    private String instruction;

    public String getTo() {
        return to;
    }

    public UiArrow getArrow() {
        return arrow;
    }

    public String getInstruction() {
        return instruction;
    }
}
