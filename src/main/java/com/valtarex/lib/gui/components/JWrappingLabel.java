package com.valtarex.lib.gui.components;

import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read only, non-focusable text area styled like a label. It wraps its
 * text at word boundaries.
 */
public class JWrappingLabel extends JTextArea
{

	public JWrappingLabel()
	{
		this("");
	}

	public JWrappingLabel(String szText)
	{
		super(szText);


		// Using the look and feel's label font makes the text area read as a label.
		setFont((Font)UIManager.get("Label.font"));
		// Non-opaque so the parent's background shows through.
		setOpaque(false);

		// - Make the label unfocusable.
		setRequestFocusEnabled(false);

		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
	}
	
	@Override
	public boolean isFocusTraversable()
	{
		// Always skipped by keyboard focus traversal.
		return false;
	}
}
