package com.selvabex.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户。status 来自登录应答；从数据库恢复的用户没有保存 status，由 userType 与班主任班级推出。
 */
public class UserInfo {
	public static final String STUDENT = "student";
	public static final String TEACHER = "teacher";
	public static final String MASTER = "master";

	private String session_key;
	private String id;
	private String headPic;
	private String username;
	private String name;
	private String userType;
	private String status;
	private boolean hasRepairAdmin;
	private boolean hasNoticeAdmin;
	private boolean hasLeaveAdmin;
	private boolean hasPropertyAdmin;
	private int isBoss;
	private List<ClassInfo> classInfoList;
	private List<ClassInfo> masterInfoList;

	public UserInfo(String session_key, String id, String headPic,
			String username, String name, boolean hasRepairAdmin,
			boolean hasNoticeAdmin, boolean hasLeaveAdmin,
			boolean hasPropertyAdmin, List<ClassInfo> classInfoList,
			List<ClassInfo> masterInfoList) {
		this.session_key = session_key;
		this.id = id;
		this.headPic = headPic;
		this.username = username;
		this.name = name;
		this.hasRepairAdmin = hasRepairAdmin;
		this.hasNoticeAdmin = hasNoticeAdmin;
		this.hasLeaveAdmin = hasLeaveAdmin;
		this.hasPropertyAdmin = hasPropertyAdmin;
		this.classInfoList = classInfoList == null ? new ArrayList<ClassInfo>() : classInfoList;
		this.masterInfoList = masterInfoList == null ? new ArrayList<ClassInfo>() : masterInfoList;
	}

	public String getSession_key() {
		return session_key;
	}

	public String getId() {
		return id;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * @return "student"、"teacher" 或其他（如班主任 "master"）。未设置时按 userType（"1" 为学生）
	 *         与班主任班级推出。
	 */
	public String getStatus() {
		if (status != null && status.length() > 0) {
			return status;
		}
		if ("1".equals(userType)) {
			return STUDENT;
		}
		if (masterInfoList != null && masterInfoList.size() > 0) {
			return MASTER;
		}
		return TEACHER;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isHasRepairAdmin() {
		return hasRepairAdmin;
	}

	public boolean isHasNoticeAdmin() {
		return hasNoticeAdmin;
	}

	public boolean isHasLeaveAdmin() {
		return hasLeaveAdmin;
	}

	public boolean isHasPropertyAdmin() {
		return hasPropertyAdmin;
	}

	public int getIsBoss() {
		return isBoss;
	}

	public void setIsBoss(int isBoss) {
		this.isBoss = isBoss;
	}

	public List<ClassInfo> getClassInfoList() {
		return classInfoList;
	}

	public List<ClassInfo> getMasterInfoList() {
		return masterInfoList;
	}

	/**
	 * @return 所在班级id以","连接，例如 "1,2"；没有班级时为 ""
	 */
	public String getClassInfoIds() {
		return joinClassIds(classInfoList);
	}

	/**
	 * @return 班主任班级id以","连接；没有时为 ""
	 */
	public String getMasterInfoIds() {
		return joinClassIds(masterInfoList);
	}

	private static String joinClassIds(List<ClassInfo> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (ClassInfo classInfo : list) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(classInfo.getClassid());
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "UserInfo [id=" + id + ", username=" + username + ", name=" + name
				+ ", userType=" + userType + ", status=" + getStatus() + "]";
	}
}
