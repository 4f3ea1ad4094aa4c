package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.ui.page.PageView;

/**
 * The view of a PDF page: showBackground gets the local path of the page's PDF.
 */
public interface PdfPageView extends PageView {
}
