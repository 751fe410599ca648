/*
 * Provides an HTML editor kit whose paragraph views put extra space between their lines.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ParagraphView;

public class CustomHTMLEditorKit extends HTMLEditorKit {
  private final int lineSpacing = 4;

  @Override
  public ViewFactory getViewFactory() {
    return new CustomViewFactory();
  }


  /**
   * Swaps every ParagraphView the standard HTML factory makes for one with fixed line spacing; all
   * other views pass through unchanged.
   */
  private class CustomViewFactory extends HTMLFactory {
    @Override
    public View create(Element elem) {
      View view = super.create(elem);

      if (view instanceof ParagraphView) {
        view = new CustomParagraphView(elem);
      }

      return view;
    }


  }

  private class CustomParagraphView extends ParagraphView{

    public CustomParagraphView(Element element) {
      super(element);
    }

    @Override
    protected void setPropertiesFromAttributes() {
      // Applied after super, which reads line spacing from the element's attributes, so 0.25
      // always wins; Swing adds that fraction of each row's height below the row.
      super.setPropertiesFromAttributes();
      setLineSpacing(0.25f);
    }
  }
}
