// Stand-in for QMUI's unserved arch module: the activity base (QMUIActivity), an AppCompatActivity.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class e_2 extends AppCompatActivity {
}
