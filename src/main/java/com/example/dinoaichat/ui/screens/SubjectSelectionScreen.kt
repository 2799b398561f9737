/*
 * A grade-then-subject picker: the user first taps a grade, then a subject offered for that grade,
 * and the bottom button passes both to onSubjectSelected. The back arrow calls onLogout. Two
 * pieces of remembered state drive the whole screen, and picking a grade clears any chosen
 * subject. Subjects come from Subject.getSubjectsForGrade. Every option is drawn by
 * SelectionCardSmall, whose colors, border and elevation follow the selected flag.
 */
package com.example.dinoaichat.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.dinoaichat.data.GradeLevel
import com.example.dinoaichat.data.Subject

/**
 * The opt-in is required because TopAppBar is an experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubjectSelectionScreen(onLogout: () -> Unit, onSubjectSelected: (GradeLevel, Subject) -> Unit) {
    // Null means nothing is chosen yet. remember keeps both values across recompositions, but they
    // reset whenever the screen leaves composition.
    var selectedGrade by remember { mutableStateOf<GradeLevel?>(null) }
    var selectedSubject by remember { mutableStateOf<Subject?>(null) }
    // Only the start button uses this green.
    val primaryColor = Color(0xFF4CAF50)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("選擇年級與科目") },
                navigationIcon = { IconButton(onClick = onLogout) { Icon(Icons.Default.ArrowBack, null) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White, titleContentColor = Color(0xFF1F2937))
            )
        },
        bottomBar = {
            Surface(color = Color.White, shadowElevation = 8.dp) {
                // onClick repeats the enabled condition, so the callback fires only when both a
                // grade and a subject are set.
                Button(
                    onClick = {
                        if (selectedGrade != null && selectedSubject != null) onSubjectSelected(selectedGrade!!, selectedSubject!!)
                    },
                    enabled = selectedGrade != null && selectedSubject != null,
                    modifier = Modifier.fillMaxWidth().padding(16.dp).height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryColor)
                ) { Text("開始使用", fontWeight = FontWeight.Bold, fontSize = 18.sp) }
            }
        },
        containerColor = Color(0xFFF3F4F6)
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // This gives the first heading a gap below the top bar, on top of the column's 12dp
            // spacing.
            Spacer(modifier = Modifier.height(8.dp))
            
            // 年級選擇 (兩列顯示)
            Text("1. 選擇年級", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF374151))
            
            // Grades are laid out two per row.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // chunked(2) splits the enum declaration order into pairs. For example, five
                // grades give rows of 2, 2 and 1.
                for (rowGrades in GradeLevel.values().toList().chunked(2)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        for (level in rowGrades) {
                            // weight(1f) on each Box gives every card an equal share of the row
                            // width.
                            Box(modifier = Modifier.weight(1f)) {
                                // Tapping a grade also sets selectedSubject to null, because the
                                // subject list depends on the grade and the old subject may not
                                // belong to the new one.
                                SelectionCardSmall(
                                    text = level.displayName,
                                    selected = selectedGrade == level,
                                    onClick = { selectedGrade = level; selectedSubject = null }
                                )
                            }
                        }
                        // A final row with a single grade gets a weighted spacer, so that card
                        // keeps half the width instead of stretching across the row.
                        if (rowGrades.size < 2) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            // 科目選擇 (網格顯示)
            Text("2. 選擇科目", modifier = Modifier.padding(top = 8.dp), fontSize = 16.sp, fontWeight = FontWeight.Bold, color = if (selectedGrade != null) Color(0xFF374151) else Color.Gray)
            
            // The subject grid appears only once a grade is chosen; until then the else branch
            // shows a prompt.
            if (selectedGrade != null) {
                // The !! re-reads the delegated state property, which Kotlin cannot smart-cast
                // after the null check.
                val subjects = Subject.getSubjectsForGrade(selectedGrade!!)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Subjects go three per row. For example, seven subjects give rows of 3, 3 and
                    // 1, and repeat then adds two spacers to the last row.
                    for (rowSubjects in subjects.chunked(3)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            for (s in rowSubjects) {
                                Box(modifier = Modifier.weight(1f)) {
                                    SelectionCardSmall(
                                        text = s.displayName,
                                        selected = selectedSubject == s,
                                        onClick = { selectedSubject = s }
                                    )
                                }
                            }
                            // Fill the remaining columns so cards keep equal width
                            repeat(3 - rowSubjects.size) {
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
                // This extra space at the end of the scrollable column keeps the last row clear of
                // the bottom bar's edge.
                Spacer(modifier = Modifier.height(32.dp))
            } else {
                // This placeholder takes the grid's place while selectedGrade is null.
                Text("請先選擇年級", fontSize = 14.sp, color = Color.Gray, modifier = Modifier.padding(vertical = 16.dp))
            }
        }
    }
}

/**
 * This card holds no state of its own. The caller owns the selection and decides what a tap does
 * through onClick.
 */
@Composable
fun SelectionCardSmall(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Background, border color and text color all switch together on selected. Border width (3dp
    // vs 1dp) and elevation (4dp vs 1dp) below follow the same flag.
    val bgColor = if (selected) Color(0xFFFFE082) else Color.White
    val borderColor = if (selected) Color(0xFFFFA000) else Color(0xFFE0E0E0)
    val textColor = if (selected) Color(0xFF5D4037) else Color(0xFF757575)

    // fillMaxWidth fills the weighted Box it sits in. The fixed 56dp height keeps cards in a row
    // the same height whatever the label length.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = bgColor),
        border = BorderStroke(if (selected) 3.dp else 1.dp, borderColor),
        elevation = CardDefaults.cardElevation(defaultElevation = if (selected) 4.dp else 1.dp)
    ) {
        // The label is centered, and 8dp of horizontal padding keeps long text off the border.
        Box(modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp), contentAlignment = Alignment.Center) {
            Text(text, fontSize = 16.sp, color = textColor, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}
