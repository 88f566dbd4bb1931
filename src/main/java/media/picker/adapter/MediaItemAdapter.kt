/*
 * Binds one media row of a picker grid: it loads a thumbnail with Glide or tints an audio icon,
 * shows a duration for types 2 and 3, and wires up the selection controls. Selection state lives
 * in the shared selectedList, and its order gives each selected row its 1-based number. Clicks
 * change that list and call notifyItemChanged on other rows so their numbers and checkboxes bind
 * again. Which control toggles selection depends on parameter.needPreview and parameter.showNum,
 * and parameter.max caps the list, with a max of 1 replacing the old choice.
 */
package media.picker.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import media.picker.ResColors
import media.picker.ResDrawables
import media.picker.ResIds
import media.picker.ResLayouts
import android.graphics.drawable.GradientDrawable

class MediaItemAdapter(parameter: MediaPickerParameter, listener: MediaPickerListener) :
    BaseMediaAdapter(parameter, listener, ResLayouts.itemMedia) {

    override fun convert(helper: BaseViewHolder, item: MediaModel) {
        // Adapter position of this item, used below only to compare against playPosition.
        val position = getItemPosition(item)

        val ivMedia = helper.getView<QMUIRadiusImageView2>(ResIds.imageView)
        if (item.type == 3) {
            // A picture this recycled row loaded before is cleared, not left under the audio row.
            Glide.with(context).clear(ivMedia)
            // No color filter is set here when the configured audio color equals the default one.
            if (parameter.audioIconColorRes != ResColors.defaultAudioIcon) {
                ivMedia.setColorFilter(ContextCompat.getColor(context, parameter.audioIconColorRes))
            }
        } else {
            // Type 3 items are not loaded through Glide. An audio row's tint does not carry over.
            ivMedia.clearColorFilter()
            Glide.with(context).load(item.path).into(ivMedia)
        }

        // Types 2 and 3 show durationTransform; any other type gets an empty label, so a recycled
        // row drops a stale duration.
        if (item.type == 2 || item.type == 3) {
            helper.setText(ResIds.duration, item.durationTransform)
        } else {
            helper.setText(ResIds.duration, "")
        }

        val checkBox = helper.getView<CheckBox>(ResIds.checkBox)
        val preview = helper.getView<View>(ResIds.checkLayout)
        val tvSelector = helper.getView<TextView>(ResIds.textNum)
        val ivSelector = helper.getView<TextView>(ResIds.textNumOval)
        val ivAudio = helper.getView<ImageView>(ResIds.audioState)
        // Every selection control starts hidden and is shown again below for the active mode,
        // since a recycled row would otherwise keep the previous row's visibility.
        checkBox.visibility = View.GONE
        preview.visibility = View.GONE
        checkBox.isChecked = selectedList.contains(item)

        tvSelector.visibility = View.GONE
        ivSelector.visibility = View.GONE

        // The number is the item's 1-based index in selectedList. With selection [A, B, C], B
        // shows 2; an unselected item gets an empty label.
        val selectedPosition = selectedList.indexOf(item)
        tvSelector.text = if (selectedPosition < 0) "" else (selectedPosition + 1).toString()
        ivSelector.text = if (selectedPosition >= 0) (selectedPosition + 1).toString() else ""
        // The number background must be a GradientDrawable or this cast throws; its stroke is set
        // to 1dp in numBorderColorRes on every bind.
        val drawable = tvSelector.background as GradientDrawable
        val strokeBorder = QMUIDisplayHelper.dp2px(context, 1)
        val borderColor = ContextCompat.getColor(context, parameter.numBorderColorRes)
        drawable.setStroke(strokeBorder, borderColor)
        tvSelector.background = drawable

        if (item.type == 3) {
            ivAudio.visibility = View.VISIBLE
            // The playing icon appears only on the row whose position equals playPosition.
            val audioIconRes = if (playPosition == position) ResDrawables.audioPlaying else ResDrawables.audioStopped
            ivAudio.setImageResource(audioIconRes)
        } else {
            ivAudio.visibility = View.GONE
        }

        // With preview on, tapping the image opens the preview and a separate control toggles
        // selection; without it, the image tap itself toggles selection.
        if (parameter.needPreview) {
            ivMedia.setOnClickListener {
                listener.onPreview(ivMedia, item)
            }

            if (parameter.showNum) {
                ivSelector.visibility = View.VISIBLE
                ivSelector.setOnClickListener {
                    // The label becomes empty on removal, or the new list size on addition. That
                    // size equals the item's own number because it was appended last, and it is 1
                    // when a max of 1 replaces the old item.
                    val text: String = if (selectedList.contains(item)) {
                        //删除
                        val removeIndex = selectedList.indexOf(item)
                        selectedList.removeAt(removeIndex)
                        val size = selectedList.size
                        // Items after the removed index move down one place, so each is bound
                        // again to renumber it. Removing B from [A, B, C] leaves C at index 1; its
                        // row is notified and now shows 2.
                        for (i in removeIndex until size) {
                            notifyItemChanged(getItemPosition(selectedList[i]))
                        }
                        ""
                    } else {
                        if (selectedList.size < parameter.max) {
                            //添加
                            selectedList.add(item)
                        } else {
                            if (parameter.max != 1) {
                                //最多只能选x张
                                listener.onMaxSelected()
                                // Returning here leaves this row's number unchanged when the limit
                                // is reached.
                                return@setOnClickListener
                            } else {
                                // With max 1 and the list full, the old selection is dropped and
                                // its row bound again so its number clears; selectedList[0] exists
                                // because size is not below max.
                                val lastSelectPosition = getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(lastSelectPosition)
                            }
                        }
                        selectedList.size.toString()
                    }
                    // This row is updated in place rather than through notifyItemChanged.
                    ivSelector.text = text
                }
            } else {
                // In checkbox mode the preview overlay, not the checkbox, takes the toggle click,
                // and the checkbox only mirrors the state.
                checkBox.visibility = View.VISIBLE
                preview.visibility = View.VISIBLE
                preview.setOnClickListener {
                    if (selectedList.contains(item)) {
                        //删除
                        val removeIndex = selectedList.indexOf(item)
                        selectedList.removeAt(removeIndex)
                        val size = selectedList.size
                        for (i in removeIndex until size) {
                            notifyItemChanged(getItemPosition(selectedList[i]))
                        }
                        // Later selections are renumbered as in the number branch, while this
                        // row's checkbox is set directly.
                        checkBox.isChecked = false
                    } else {
                        if (selectedList.size < parameter.max) {
                            //添加
                            selectedList.add(item)
                        } else {
                            if (parameter.max != 1) {
                                //最多只能选x张
                                listener.onMaxSelected()
                                return@setOnClickListener
                            } else {
                                val lastSelectPosition = getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(lastSelectPosition)
                            }
                        }
                        checkBox.isChecked = true
                    }
                }
            }

        } else {
            // Without preview, the number label shows only for already selected items when showNum
            // is on; otherwise the checkbox is shown.
            if (parameter.showNum) {
                //判断是否选中
                if (selectedList.contains(item)) {
                    tvSelector.visibility = View.VISIBLE
                } else {
                    tvSelector.visibility = View.GONE
                }
            } else {
                checkBox.visibility = View.VISIBLE
            }
            ivMedia.setOnClickListener {
                if (selectedList.contains(item)) {
                    //删除
                    val removeIndex = selectedList.indexOf(item)
                    selectedList.removeAt(removeIndex)
                    val size = selectedList.size
                    for (i in removeIndex until size) {
                        notifyItemChanged(getItemPosition(selectedList[i]))
                    }
                    checkBox.isChecked = false
                    tvSelector.visibility = View.GONE
                } else {
                    if (selectedList.size < parameter.max) {
                        //添加
                        selectedList.add(item)
                        checkBox.isChecked = true
                        // The new number is the list size after appending. The label is made
                        // visible only in number mode, while the checkbox is updated either way.
                        tvSelector.text = selectedList.size.toString()
                        if (parameter.showNum) {
                            tvSelector.visibility = View.VISIBLE
                        }
                    } else {
                        // Nothing follows this branch in the listener, so no early return is
                        // needed when the limit is hit.
                        if (parameter.max != 1) {
                            //最多只能选x张
                            listener.onMaxSelected()
                        } else {
                            // This is the same single-choice replacement as above, followed by
                            // marking this row as selected with number 1.
                            val lastSelectPosition = getItemPosition(selectedList[0])
                            selectedList.clear()
                            selectedList.add(item)
                            notifyItemChanged(lastSelectPosition)
                            checkBox.isChecked = true
                            tvSelector.text = selectedList.size.toString()
                            if (parameter.showNum) {
                                tvSelector.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }


}
