/*
 * Holds an evaluation response: a code, message and success flag wrapping a DataEntity. The
 * DataEntity carries the average star rating, the total and per-star counts, and the list of
 * individual order comments.
 */
package cn.nortedex.broker.modules.setting.model;

import cn.nortedex.common.client.BaseResult;

import java.util.List;

/**
 * 评价model
 */
public class Evaluate extends BaseResult{

  public String code;

  public DataEntity data;

  public String message;

  public boolean success;

  /**
   * DataEntity and OrderCommentsEntity are non-static inner classes, so each instance belongs to
   * an enclosing instance of the class around it.
   */
  public class DataEntity {
    public double averageStars;

    public float evaluateNum;

    public float fiveStarsNum;

    public float fourStarsNum;

    public float oneStarsNum;

    public float threeStarsNum;

    public float twoStarsNum;

    public List<OrderCommentsEntity> orderComments;

    public class OrderCommentsEntity {
      /**
       * The String fields start as empty strings, so a newly built comment has no null text
       * fields; tagsArray and isAble keep their defaults of null and false.
       */
      public String brokerSid = "";

      public String content = "";

      public String createdDatetime = "";

      public String orderSid = "";

      public String sid = "";

      public double stars;

      public String tags = "";

      public String userName = "";

      public String userSid = "";

      public List<String> tagsArray;


      public boolean isAble;
    }
  }
}
