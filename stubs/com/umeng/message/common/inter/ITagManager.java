// Stand-in for Umeng push's tag manager result type.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        public String jsonString;

        public Result(String jsonString) {
            this.jsonString = jsonString;
        }
    }
}
