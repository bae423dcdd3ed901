/*
 * Serializable record of one picture: id, picture and creation-time strings, a list of image
 * variants, and lists of likes and of comments with their authors. The nested types are inner
 * classes, so each instance needs an enclosing IdeaPicture.
 */
package zodiac.signs.coloring.book.util;

import java.io.Serializable;
import java.util.List;

public class IdeaPicture implements Serializable {
    public String id;
    public Likes likes;
    public List<Image> images;
    public String picture;
    public String created_time;
    public Comments comments;

    public class Likes implements Serializable {
        public List<Like> items;
    }

    public class Like implements Serializable {
        public String name;
        public String id;
    }

    public class Comments implements Serializable {
        public List<Comment> items;
    }

    public class Comment implements Serializable {
        public String createdTime;
        public String text;
        public Author author;
        public String id;
    }

    public class Author implements Serializable {
        public String name;
        public String id;
    }
}
