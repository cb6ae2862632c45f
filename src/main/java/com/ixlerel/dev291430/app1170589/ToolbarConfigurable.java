package com.ixlerel.dev291430.app1170589;

/**
 * Marks a screen whose toolbar AndromoActivity sets up.
 */
public interface ToolbarConfigurable {
}
