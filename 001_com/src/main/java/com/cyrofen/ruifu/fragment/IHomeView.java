/*
 * Callbacks HomeFragment implements: opening each feature list and the messages, refreshing ads
 * from an "RF"-delimited URL string plus models, and registering push tags.
 */
package com.cyrofen.ruifu.fragment;

import com.cyrofen.ruifu.model.AdModel;
import com.cyrofen.ruifu.model.UserInfoModel;

import java.util.List;

public interface IHomeView {

    void selfHelpHomeClickListener();

    void picSignHomeClickListener();

    void personnelHomeClickListener();

    void learningPostHomeClickListener();

    void questionnaireHomeClickListener();

    void updateHome(String imgAds, List<AdModel> adModelList);

    void messageClickListener();

    void sendJPushAliasAndTags(UserInfoModel userInfo);

}
