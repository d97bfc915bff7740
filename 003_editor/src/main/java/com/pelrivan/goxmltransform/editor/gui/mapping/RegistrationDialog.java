/*
 * Modal dialog that asks for a license key, checks it with SNG.serialVerify and keeps the accepted
 * key in a static field for the rest of the run. show prefills the key panel with any key already
 * accepted. okWasPressed rejects a missing or failing key with an error message before deferring
 * to CuteDialog's own OK handling.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.KeyCodePanel;
import com.pelrivan.goxmltransform.editor.gui.components.LabelArea;
import com.pelrivan.util.SNG;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class RegistrationDialog extends CuteDialog
{
    public RegistrationDialog()
    {
        super(GUIUtils.getFrame(), "Registration", true);
        
        JPanel pViewer = new JPanel();
        pViewer.setLayout(new BoxLayout(pViewer, BoxLayout.Y_AXIS));
        pViewer.setBorder(new EmptyBorder(3, 3, 3, 3));

        // Glue above and below the content, together with the maximum sizes capped at preferred
        // sizes further down, keeps BoxLayout from stretching the panels and centres them
        // vertically.
        pViewer.add(Box.createVerticalGlue());
        JPanel pBlah = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JTextArea blah = new LabelArea(BLAH, 3, 36);
        pBlah.add(blah);
        pViewer.add(pBlah);
        pViewer.add(Box.createVerticalStrut(5));

        JPanel pKeyCode = new JPanel(new BorderLayout());
        pKeyCode.setBorder(new EmptyBorder(4, 4, 4, 4));
        JLabel lKeyCode = new JLabel("Key Code: ");
        pKeyCode.add(lKeyCode, BorderLayout.WEST);
        JPanel pPKeyCode = new JPanel(new BorderLayout());
        this.pKeyCode = new KeyCodePanel(new int[]{3, 3, 3, 8, 6});
        // Alt+K moves focus to the first key field, because the label is tied to it.
        lKeyCode.setDisplayedMnemonic(KeyEvent.VK_K);
        lKeyCode.setLabelFor(this.pKeyCode.getFirstCodeField());
        pPKeyCode.add(this.pKeyCode, BorderLayout.WEST);
        pKeyCode.add(pPKeyCode, BorderLayout.CENTER);
        pViewer.add(pKeyCode);

        pViewer.add(Box.createVerticalGlue());
        
        pBlah.setMaximumSize(pBlah.getPreferredSize());
        pKeyCode.setMaximumSize(pKeyCode.getPreferredSize());

        pBlah.setAlignmentX(LEFT_ALIGNMENT);
        pKeyCode.setAlignmentX(LEFT_ALIGNMENT);

        JPanel pViewer1 = new JPanel(new BorderLayout());
        // Placing the column in WEST keeps it at its preferred width against the left edge instead
        // of filling the dialog.
        pViewer1.add(pViewer, BorderLayout.WEST);
        
        this.getContentPane().add(pViewer1, BorderLayout.CENTER);
        
        addOKCancelPaneSeparator();
        
        this.addTitlePane();
    }

	public void show() 
	{
		// keyCode is static, so a key accepted in an earlier dialog is shown again here.
		if (keyCode != null) 
		{
			pKeyCode.setKeyCode(keyCode);
		}
		super.show();
	}

    protected boolean okWasPressed()
    {
        // A null result from the panel counts as an invalid key. Both failure paths return false
        // without reaching the superclass, so keyCode keeps its previous value.
        String kc = pKeyCode.getKeyCode();
        if (kc == null) 
        {
            GUIUtils.showErrorMessage(GUIUtils.getFrame(), 
                "Invalid license. Please check license or "
                + " contact support@vendor.example..");
            return false;
        }
        // Any non-zero result from serialVerify counts as a failed check.
        if (SNG.serialVerify(kc, 'T')!= 0)
        {
            GUIUtils.showErrorMessage(GUIUtils.getFrame(), 
                "Invalid license. Please check license or "
                + " contact support@vendor.example..");
            return false;
        }
        // Stored only after both checks pass.
        keyCode = kc;
        return super.okWasPressed();
    }
    public static String getKeyCode()
    {
        return (keyCode);
    }
    

    private static final String BLAH = 
        "Please enter your license key in the text field to start " +
        "to use this program. If you have any problem or your " +
        "license key is invalid please contact support@vendor.example.";

    /**
     * Shared by all instances and null until a key has been accepted in this run, which is what
     * getKeyCode reports.
     */
    private static String keyCode = null;
    
    private KeyCodePanel pKeyCode = null;
}
