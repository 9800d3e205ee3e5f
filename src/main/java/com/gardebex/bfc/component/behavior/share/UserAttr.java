/*
 * Collects eight user fields (ID, name, sex, age, school, grade, grade type, subjects) either all
 * at once through the full constructor or one by one through chained setters, and writes them
 * under the BCColumns UA keys. Every field, age included, is stored as text.
 */
package com.gardebex.bfc.component.behavior.share;

import android.content.ContentValues;

public class UserAttr implements DBOperator {
    String userId = "";
    String userName = "";
    String sex = "";
    String age = "";
    String school = "";
    String grade = "";
    String gradeType = "";
    String subjects = "";

    /**
     * Leaves every field as an empty string.
     */
    public UserAttr() {
    }

    /**
     * Copies the arguments as given, so a null argument is later written as a null value instead
     * of "", unlike the no-argument path.
     */
    public UserAttr(String userId, String userName, String sex, String age, String school,
                    String grade, String gradeType, String subjects) {
        this.userId = userId;
        this.userName = userName;
        this.sex = sex;
        this.age = age;
        this.school = school;
        this.grade = grade;
        this.gradeType = gradeType;
        this.subjects = subjects;
    }
    public UserAttr setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public UserAttr setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public UserAttr setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public UserAttr setAge(String age) {
        this.age = age;
        return this;
    }

    public UserAttr setSchool(String school) {
        this.school = school;
        return this;
    }

    public UserAttr setGrade(String grade) {
        this.grade = grade;
        return this;
    }

    public UserAttr setGradeType(String gradeType) {
        this.gradeType = gradeType;
        return this;
    }

    public UserAttr setSubjects(String subjects) {
        this.subjects = subjects;
        return this;
    }

    /**
     * Writes all eight fields on each call, so a row built from this object always has every UA
     * key present.
     */
    @Override
    public void insert(ContentValues values) {
        values.put(BCColumns.COLUMN_UA_USERID, userId);
        values.put(BCColumns.COLUMN_UA_USERNAME, userName);
        values.put(BCColumns.COLUMN_UA_SEX, sex);
        values.put(BCColumns.COLUMN_UA_AGE, age);
        values.put(BCColumns.COLUMN_UA_SCHOOL, school);
        values.put(BCColumns.COLUMN_UA_GRADE, grade);
        values.put(BCColumns.COLUMN_UA_GRADETYPE, gradeType);
        values.put(BCColumns.COLUMN_UA_SUBJECTS, subjects);
    }
}
