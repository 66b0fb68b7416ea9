/*
 * Keeps app-wide state in public static fields: the cached user, menus, grade and contact lists,
 * and the photos, classes and contacts a user has picked. The selection lists are created once,
 * and the clear methods reset each item's selected flag before emptying the list, so those objects
 * stop showing as selected. clearAll drops only the user, the boss flag and the admin lists, and
 * leaves the other caches in place.
 */
package com.selvabex.data;

import android.content.Context;

import com.selvabex.beans.ContactGroup;
import com.selvabex.beans.ContactMember;
import com.selvabex.beans.NewsMenu;
import com.selvabex.beans.Photo;
import com.selvabex.beans.PhotoAlbum;
import com.selvabex.beans.SchoolClass;
import com.selvabex.beans.SchoolGrade;
import com.selvabex.beans.UserInfo;
import com.selvabex.tools.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class Variables {
    public static String wcfInfo = "";
    public static UserInfo userInfo = null;
    public static String isBoss = null;
    public static String Jpush_id = "";//极光推送ID
    /**
     * The methods below clear this list in place and never reassign it.
     */
    public static List<Photo> selectedPhotoList = new ArrayList<>();
    public static List<PhotoAlbum> allPhotoAlbumList = null;
    public static List<SchoolClass> selectedClassList = new ArrayList<>();
    public static List<SchoolGrade> userSchoolGradeList = null;
    public static SchoolClass selctedSchoolClass = null;
    public static List<NewsMenu> adminSchoolMenuList = null;
    public static List<NewsMenu> adminClassMenuList = null;
    public static List<SchoolGrade> adminGradeList = null;
    public static List<NewsMenu> schoolMenuList = null;
    public static List<ContactGroup> teaContactList = null;
    public static List<ContactGroup> stuContactList = null;
    public static List<ContactMember> teaSelectedList = new ArrayList<>();
    public static List<ContactMember> stuSelectedList = new ArrayList<>();

    //目前不做任何处理
    public static void setJpush_id(String id){
    }

    public static void clearClassCache(){
        for(SchoolClass sc : selectedClassList){
            sc.setSelected(false);
        }
        selectedClassList.clear();
    }
    public static void clearPhotoList(){
        for(Photo photo : selectedPhotoList){
            photo.setSelected(false);
            photo.setDescription("");
            // Only temporary photos have their file deleted; other photos keep their file and only
            // lose their selection and description.
            if(photo.isTemporary()){
                FileUtils.deleteFile(photo.getPath());
            }
        }
        selectedPhotoList.clear();
    }
    public static void clearAll(Context context) {
        userInfo = null;
        isBoss = null;

        adminSchoolMenuList = null;
        adminClassMenuList = null;
        adminGradeList = null;
    }
    public static void clearAddNotice(){
        // The photo selection is cleared first, which deletes any temporary files, and then the
        // teacher and student contact selections.
        clearPhotoList();
        // These lists are public and not final, so code outside this class can set them to null,
        // and each is checked before use.
        if(teaSelectedList != null){
            for(ContactMember contact : teaSelectedList){
                contact.setSelected(false);
            }
            teaSelectedList.clear();
        }
        if(stuSelectedList != null){
            for(ContactMember contact : stuSelectedList){
                contact.setSelected(false);
            }
            stuSelectedList.clear();
        }
    }
}
