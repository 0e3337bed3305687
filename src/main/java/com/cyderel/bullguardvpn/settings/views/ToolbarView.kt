/*
 * A custom layout that inflates the toolbar layout into itself and, from XML attributes, sets the
 * title text, navigation icon and background color. Tapping the navigation icon pops the host
 * activity's fragment back stack.
 */
package com.cyderel.bullguardvpn.settings.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.general.activities.MainActivity

class ToolbarView : RelativeLayout {
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        // Inflation has to come first, because the findViewById lookups below only find the title
        // and toolbar once the layout is attached to this view.
        inflate(context, R.layout.toolbar_view, this)
        // Attributes are read by their index constants in R.styleable.ToolbarView.
        val styledAttributes = context.theme.obtainStyledAttributes(attributeSet, R.styleable.ToolbarView, 0, 0)
        try {
            val title = styledAttributes.getString(R.styleable.ToolbarView_toolbarTitleText)
            val navIcon = styledAttributes.getDrawable(R.styleable.ToolbarView_toolbarNavigationIcon)
            // When the attribute is absent, the toolbarGray color resource is used instead.
            val backgroundColor = styledAttributes.getColor(R.styleable.ToolbarView_toolbarBackgroundColor, ContextCompat.getColor(context, R.color.toolbarGray))

            val titleTextView = findViewById<TextView>(R.id.toolbarTitle)
            titleTextView.text = title

            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.navigationIcon = navIcon
            toolbar.background = ColorDrawable(backgroundColor)
            toolbar.setNavigationOnClickListener {
                (context as MainActivity).supportFragmentManager.popBackStack()
            }
        } finally {
            // Placed in finally so the styled attributes are released even if a lookup above
            // throws.
            styledAttributes.recycle()
        }
    }
}
