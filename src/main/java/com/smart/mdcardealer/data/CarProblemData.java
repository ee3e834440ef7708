/*
 * Holds condition questions in a two-level list: each DataBean is one question title with its
 * AnswersBean choices, whose text is in answer. Read-only; a missing answers key leaves the list
 * null rather than empty.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Vehicle condition questions, each with its answer choices.
 */
public class CarProblemData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String title;
        private List<AnswersBean> answers;

        public String getTitle() {
            return title;
        }

        public List<AnswersBean> getAnswers() {
            return answers;
        }

        public static class AnswersBean {

            private String answer;

            public String getAnswer() {
                return answer;
            }
        }
    }
}
