/*
 * Defines a closed set of school subjects, each a singleton object carrying a Chinese display
 * label, plus helpers that return them as lists. getAllSubjects gives every subject in declaration
 * order, while getSubjectsForGrade maps each GradeLevel to the subset offered at that stage.
 * Because the when in getSubjectsForGrade is used as an expression with no else branch, adding a
 * GradeLevel value will not compile until it gets its own branch.
 */
package com.example.dinoaichat.data

// Sealed class 來定義科目
sealed class Subject(val displayName: String) {
    object Chinese : Subject("國語")
    object ChineseLiterature : Subject("國文")
    object English : Subject("英文")
    object LocalLanguage : Subject("本土語文")
    object Math : Subject("數學")
    object SocialStudiesGeneral : Subject("社會")
    object History : Subject("歷史")
    object Geography : Subject("地理")
    object Civics : Subject("公民與社會")
    object LifeCurriculum : Subject("生活課程")
    object ScienceGeneral : Subject("自然科學")
    object Physics : Subject("物理")
    object Chemistry : Subject("化學")
    object Biology : Subject("生物")
    object EarthScience : Subject("地球科學")
    object Music : Subject("音樂")
    object VisualArts : Subject("視覺藝術")
    object PerformingArts : Subject("表演藝術")
    object InfoTech : Subject("資訊科技")
    object LivingTech : Subject("生活科技")
    object HealthPE : Subject("健康與體育")
    object IntegratedActivity : Subject("綜合活動")
    /**
     * Other is the last entry in every list below.
     */
    object Other : Subject("其他")

    companion object {
        /**
         * This list is written out by hand (23 entries), so a newly declared subject object is
         * missing here until it is added.
         */
        fun getAllSubjects(): List<Subject> = listOf(
            Chinese, ChineseLiterature, English, LocalLanguage, Math,
            SocialStudiesGeneral, History, Geography, Civics,
            LifeCurriculum, ScienceGeneral, Physics, Chemistry, Biology, EarthScience,
            Music, VisualArts, PerformingArts, InfoTech, LivingTech, HealthPE,
            IntegratedActivity, Other
        )

        fun getSubjectsForGrade(grade: GradeLevel): List<Subject> = when (grade) {
            // Kindergarten gets 7 subjects.
            GradeLevel.KINDERGARTEN -> listOf(Chinese, English, Math, ScienceGeneral, VisualArts, Music, Other)
            // Lower elementary gets 8 subjects and uses LifeCurriculum in place of separate social
            // studies and science.
            GradeLevel.ELEMENTARY_LOW -> listOf(Chinese, English, LocalLanguage, Math, LifeCurriculum, HealthPE, IntegratedActivity, Other)
            // Middle and upper elementary share one 13-entry list.
            GradeLevel.ELEMENTARY_MID, GradeLevel.ELEMENTARY_HIGH -> listOf(
                Chinese, English, LocalLanguage, Math, SocialStudiesGeneral, ScienceGeneral,
                VisualArts, Music, PerformingArts, IntegratedActivity, HealthPE, InfoTech, Other
            )
            // Junior high switches to ChineseLiterature and splits social studies and science into
            // separate subjects, giving 19 entries.
            GradeLevel.JUNIOR_HIGH -> listOf(
                ChineseLiterature, English, LocalLanguage, Math, History, Geography, Civics,
                Biology, Physics, Chemistry, EarthScience,
                VisualArts, Music, PerformingArts, InfoTech, LivingTech, HealthPE,
                IntegratedActivity, Other
            )
            // Senior high has the junior high subjects minus LocalLanguage, giving 18 entries.
            GradeLevel.SENIOR_HIGH -> listOf(
                ChineseLiterature, English, Math, History, Geography, Civics,
                Physics, Chemistry, Biology, EarthScience,
                VisualArts, Music, PerformingArts, InfoTech, LivingTech, HealthPE,
                IntegratedActivity, Other
            )
        }
    }
}
