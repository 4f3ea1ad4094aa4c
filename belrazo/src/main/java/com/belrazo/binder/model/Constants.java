/*
 * Groups the SDK's shared code values into nested interfaces and one enum, one group per kind of
 * value. Every field declared in an interface is implicitly public, static and final, so each one
 * is a compile-time constant. Most groups use integer codes spaced in steps of ten or one hundred.
 * The same name can carry a different number in different groups, so a code must be read against
 * the group it came from.
 */
package com.belrazo.binder.model;

public interface Constants {

    /**
     * A charset name. Java accepts UTF8 as an alias of the standard UTF-8 charset, so it can be
     * passed wherever a charset name is expected.
     */
    String UTF8 = "UTF8";
    String EMPTY_STRING = "";

    //binder state
    enum BinderState {
        NONE,
        READY,
        UPTODATE,
        MEET_UPTODATE
    }

    //entry type , 0: unknown; 10: file;20: folder;30: driver (root)
    interface EntryType {

        int ENTRY_UNKNOWN = 0;
        int ENTRY_FILE = 10;
        int ENTRY_FOLDER = 20;
        int ENTRY_DRIVE = 30;
        int ENTRY_BOARD = 40;
    }

    //user category type (30, business organization)
    interface UserCategoryType {

        /**
         * Here TEAM is 20 and BUSINESS_ORG is 30. UserGroupType uses 10 and 0 for similar names,
         * and MemberType uses 1 and 2.
         */
        int DEFAULT = 0;
        int REAL = 10;
        int TEAM = 20;
        int BUSINESS_ORG = 30;
    }

    interface UserOSType {

        /**
         * Windows codes occupy 0 to 40, Mac codes 100 to 150 and cloud 300, so the range a value
         * falls in separates the platform families; for example, 130 lies in the Mac block.
         */
        int OS_TYPE_WINDOWS_XP = 0;
        int OS_TYPE_WINDOWS_VISTA = 10;
        int OS_TYPE_WINDOWS_7 = 20;
        int OS_TYPE_WINDOWS_8 = 30;
        int OS_TYPE_WINDOWS = 40;
        int OS_TYPE_MAC = 100;
        int OS_TYPE_MAC_10_6 = 110;
        int OS_TYPE_MAC_10_7 = 120;
        int OS_TYPE_MAC_10_8 = 130;
        int OS_TYPE_MAC_10_9 = 140;
        int OS_TYPE_MAC_10_10 = 150;
        int OS_TYPE_CLOUD = 300;
    }

    interface UserOrgType {
        /**
         * These values are compared as strings, so matching text read at run time needs equals,
         * not ==.
         */
        String SINGLE = "moxtrabusiness-single";
        String FREE = "moxtrabusiness-free";
        String MONTHLY = "moxtrabusiness-monthly";
        String ANNUAL = "moxtrabusiness-annual";
    }

    interface SessionStatus {
        int SESSION_ENDED = 0;
        int SESSION_SCHEDULED = 10;
        int SESSION_STARTED = 20;
    }

    interface BinderResourceStatus {
        int BOARD_RESOURCE_STATUS_NONE = 0;
        int BOARD_RESOURCE_STATUS_QUEUED = 10;
        int BOARD_RESOURCE_STATUS_CONVERTING = 20;
        int BOARD_RESOURCE_STATUS_CONVERTED = 30;
        int BOARD_RESOURCE_STATUS_CONVERT_FAILED = 40;
        int BOARD_RESOURCE_STATUS_KEEP_UNCONVERTED = 50;
    }

    interface BinderMemberStatus {
        int BOARD_MEMBER = 0;
        int BOARD_INVITED = 10;
        int BOARD_MEMBER_REQUESTED = 20;
        int BOARD_VISITED = 30;
    }

    interface BinderAccessType {
        /**
         * Codes ascend from BOARD_NO_ACCESS (0) to BOARD_OWNER (300), with BOARD_UPLOAD_ONLY at
         * 90, just below BOARD_READ at 100. Any ordered comparison on these codes depends on that
         * placement.
         */
        int BOARD_NO_ACCESS = 0;
        int BOARD_UPLOAD_ONLY = 90;
        int BOARD_READ = 100;
        int BOARD_READ_WRITE = 200;
        int BOARD_OWNER = 300;
    }

    interface BinderPageElementType {
        int PAGE_ELEMENT_TYPE_UNDEFINED = 0;
        int PAGE_ELEMENT_TYPE_ARROW = 10;
        int PAGE_ELEMENT_TYPE_DOUBLE_ARROW = 20;
        int PAGE_ELEMENT_TYPE_SIGNATURE = 30;
        int PAGE_ELEMENT_TYPE_AUDIO_TAG = 40;
        int PAGE_ELEMENT_TYPE_TEXT_TAG = 50;
    }

    //board page type
    interface BinderPageType {
        int PAGE_TYPE_WHITEBOARD = 0;
        /**
         * PAGE_TYPE_NOT_SUPPORTED breaks the step of ten with the value 1, and PAGE_TYPE_ANY sits
         * at 999, apart from every concrete page type.
         */
        int PAGE_TYPE_NOT_SUPPORTED = 1;
        int PAGE_TYPE_IMAGE = 10;
        int PAGE_TYPE_WEB = 20;
        int PAGE_TYPE_VIDEO = 30;
        int PAGE_TYPE_AUDIO = 40;
        int PAGE_TYPE_PDF = 50;
        int PAGE_TYPE_URL = 60;
        int PAGE_TYPE_NOTE = 70;
        int PAGE_TYPE_DESKTOPSHARE = 80;
        int PAGE_TYPE_GEO = 90;

        int PAGE_TYPE_ANY = 999;
    }

    interface BinderFeedType {
        int FEED_INVALID = 0;
        //board
        int FEED_BOARD_CREATE = 100;
        int FEED_BOARD_NAME_CHANGE = 101;
        int FEED_BOARD_COMMENT = 102;
        int FEED_BOARD_VOICE_COMMENT = 103;
        //page
        int FEED_PAGES_CREATE = 200;
        int FEED_PAGES_CREATE_WITH_ANNOTATION = 201;
        int FEED_PAGES_ANNOTATION = 230;
        int FEED_PAGES_UPDATE = 240;
        int FEED_PAGES_DELETE = 250;
        int FEED_PAGES_COMMENT = 260;
        int FEED_PAGES_RENAME = 270;
        int FEED_PAGES_RECYCLE = 271;
        int FEED_PAGES_MOVE = 272;
        //email
        int FEED_EMAIL_RECEIVE = 300;
        //relationship
        int FEED_RELATIONSHIP_JOIN = 500;
        int FEED_RELATIONSHIP_LEAVE = 501;
        int FEED_RELATIONSHIP_INVITE = 502;
        int FEED_RELATIONSHIP_DECLINE = 503;
        int FEED_RELATIONSHIP_CANCEL = 504;
        int FEED_RELATIONSHIP_REMOVE = 505;
        int FEED_RELATIONSHIP_CHANGE_ROLE = 506;
        //todo
        int FEED_TODO_CREATE = 600;
        int FEED_TODO_CREATE_WITH_RESOURCE = 601;
        int FEED_TODO_UPDATE = 602;
        int FEED_TODO_DELETE = 603;
        int FEED_TODO_ASSIGN = 604;
        int FEED_TODO_COMMENT = 605;
        int FEED_TODO_ATTACHMENT = 606;
        int FEED_TODO_DUE_DATE = 607;
        int FEED_TODO_COMPLETE = 608;
        int FEED_TODO_REOPEN = 609;
        int FEED_TODO_DUE_DATE_ARRIVE = 610;
        //folder
        int FEED_FOLDER_CREATE = 700;
        int FEED_FOLDER_RENAME = 701;
        int FEED_FOLDER_RECYCLE = 702;
        int FEED_FOLDER_DELETE = 703;
        //session
        int FEED_SESSION_SCHEDULE = 800;
        int FEED_SESSION_RESCHEDULE = 801;
        int FEED_SESSION_START = 802;
        int FEED_SESSION_END = 803;
        int FEED_SESSION_RECORDING_READY = 804;
        int FEED_SESSION_CANCEL = 805;
        int FEED_SESSION_RENAME = 806;
        //pin feed
        int FEED_PIN = 900;
    }

    interface BinderFeedPageCreateType {
        /**
         * These codes run consecutively from 0 to 6 rather than in steps of ten.
         */
        int FEED_PAGES_CREATE_INVALID = 0;
        int FEED_PAGES_CREATE_ADD_PAGE = 1;
        int FEED_PAGES_CREATE_IMAGE_TRANSFERING = 2;
        int FEED_PAGES_CREATE_IMAGE_TRANSFERRED = 3;
        int FEED_PAGES_CREATE_FILE_TRANSFERING = 4;
        int FEED_PAGES_CREATE_FILE_TRANSFERRED = 5;
        int FEED_PAGES_CREATE_FILE_CONVERT_FAILED = 6;
    }

    // contact status , 0: Normal contact, 100: Pending, 200: Invited
    interface UserContactStatus {
        int CONTACT_NORMAL = 0;
        int CONTACT_PENDING = 100;
        int CONTACT_INVITED = 200;
        int CONTACT_REGISTERED = 300;
        int CONTACT_UNREGISTERED = 400;
        int CONTACT_UNKNOWN = 500;
    }


    // User Group Type 0: Business Organization  10: Team(Meet)
    interface UserGroupType {
        /**
         * ORG is 0 here but 2 in MemberType and 30 in UserCategoryType, so a group code must not
         * be mixed with those.
         */
        int ORG = 0;
        int TEAM = 10;
    }

    interface ConnectionStatus {
        int NONE = 0;
        int CONNECTED = 1;
        int DISCONNECTED = 2;
        int CONNECTING = 3;
    }

    // member type, 0: Contact 1: Team(Meet), 2: Business Organization, 3 org member, 4 team member, 5 binder member
    interface MemberType {
        int CONTACT = 0;
        int TEAM = 1;
        int ORG = 2;
        int ORG_MEMBER = 3;
        int TEAM_MEMBER = 4;
        int BINDER_MEMBER = 5;
    }


    // user selected auto recording state
    interface MeetAutoRecordingState {
        /**
         * These are stored as strings; parsing them as integers gives 1, 0 and -1, and NONE is
         * distinct from DISABLED.
         */
        String ENABLED = "1";
        String DISABLED = "0";
        String NONE = "-1";
    }
}
