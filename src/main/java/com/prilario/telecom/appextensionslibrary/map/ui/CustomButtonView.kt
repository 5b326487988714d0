/*
 * Builds a card-shaped button from a fixed inner layout and sets its icon, label and colour scheme
 * once, from XML attributes, during construction. Clicks reach callers through
 * setCustomClickListener on the inner wrapper. setEnabled passes the state on to the wrapper,
 * label and icon, so a disabled button both fades and ignores clicks.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.prilario.telecom.appextensionslibrary.R

class CustomButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    private val iconView: ImageView
    private val textView: TextView
    private val wrapperView: LinearLayout

    init {
        // Inflating with this card as the attached parent makes the layout's views its children,
        // so the findViewById calls below resolve.
        LayoutInflater.from(context).inflate(R.layout.appextensionslibrary_custom_button, this, true)

        iconView = findViewById(R.id.button_icon)
        textView = findViewById(R.id.button_text)
        wrapperView = findViewById(R.id.button_wrapper)

        cardElevation = 0f

        // The array is recycled at the end of init, after every attribute has been read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppextensionslibraryCustomButton)

        val iconSrc = typedArray.getResourceId(R.styleable.AppextensionslibraryCustomButton_iconSrc, 0)
        // A resource id of 0 means no icon was given, and GONE removes the icon's space so the
        // text is not offset.
        if (iconSrc != 0) {
            iconView.setImageResource(iconSrc)
        } else {
            iconView.visibility = View.GONE
        }

        val buttonText = typedArray.getString(R.styleable.AppextensionslibraryCustomButton_buttonText)
        // A missing, empty or whitespace-only value falls back to the default string.
        if (buttonText.isNullOrBlank()) {
            textView.setText(R.string.button_default_text)
        } else {
            textView.text = buttonText
        }

        // Defaults to filled when the attribute is absent; a value matching no constant applies no
        // style, and the layout's own colours stay.
        val buttonType = typedArray.getInt(R.styleable.AppextensionslibraryCustomButton_buttonType, STYLE_FILLED)
        when (buttonType) {
            STYLE_FILLED -> applyFilledStyle()
            STYLE_TONAL -> applyTonalStyle()
            STYLE_OUTLINED -> applyOutlinedStyle()
        }

        // Read after the style is applied, so without iconColor the tint follows the text colour
        // the style just set, for example white for filled.
        val iconColor = typedArray.getColor(R.styleable.AppextensionslibraryCustomButton_iconColor, textView.currentTextColor)
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(iconColor))

        typedArray.recycle()
    }

    /**
     * Attached to the wrapper rather than the card, and isEnabled is checked at tap time, so a
     * disabled button drops taps even if the wrapper still receives them.
     */
    fun setCustomClickListener(listener: () -> Unit) {
        wrapperView.setOnClickListener {
            if (isEnabled) {
                listener()
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        wrapperView.isEnabled = enabled
        textView.isEnabled = enabled
        iconView.isEnabled = enabled
        // Half alpha is the only visual sign of the disabled state.
        this.alpha = if (enabled) 1.0f else 0.5f
    }

    private fun applyFilledStyle() {
        wrapperView.setBackgroundColor(ContextCompat.getColor(context, R.color.appextensionslibrary_colorPrimary))
        textView.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.white)))
    }

    private fun applyTonalStyle() {
        wrapperView.setBackgroundColor(ContextCompat.getColor(context, R.color.appextensionslibrary_colorPrimaryLight))
        textView.setTextColor(ContextCompat.getColor(context, R.color.appextensionslibrary_colorPrimary))
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.appextensionslibrary_colorPrimary)))
    }

    private fun applyOutlinedStyle() {
        wrapperView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        // This drawable replaces the transparent colour set on the line above as the wrapper's
        // background.
        wrapperView.setBackgroundResource(R.drawable.appextensionslibrary_outline_button_background)
        textView.setTextColor(ContextCompat.getColor(context, R.color.appextensionslibrary_colorPrimary))
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.appextensionslibrary_colorPrimary)))
    }

    /**
     * Compared against the integer read from the buttonType attribute in init.
     */
    companion object {
        private const val STYLE_FILLED = 0
        private const val STYLE_TONAL = 1
        private const val STYLE_OUTLINED = 2
    }
}
